package com.adventnet.me.opmanager.service.tpiservice.dao;

import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.List;
import java.util.Map;

/**
 * The host's database layer, handed in through the factory model. A table is a list of rows; a
 * criteria map selects the rows whose columns equal its values.
 */
public interface TPIDaoInterface {

	List<Map<String, Object>> queryRecordWithCriteria(String table, Map<String, Object> criteria, TPIService service);

	List<Map<String, Object>> queryRecord(String table, TPIService service);

	void updateRecord(String table, Map<String, Object> values, Map<String, Object> criteria, TPIService service);

	void addRecord(String table, Map<String, Object> values, TPIService service);

	void deleteRecord(String table, Map<String, Object> criteria, TPIService service);
}
