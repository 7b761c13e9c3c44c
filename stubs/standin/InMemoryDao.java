// Stands in for the host's DB layer (dao.TPIDaoInterface): each table a list of rows held in memory.
package standin;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDaoInterface;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InMemoryDao implements TPIDaoInterface {

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();

	private List<Map<String, Object>> table(String name) {
		return tables.computeIfAbsent(name, n -> new ArrayList<>());
	}

	private static boolean matches(Map<String, Object> row, Map<String, Object> criteria) {
		return row.entrySet().containsAll(criteria.entrySet());
	}

	@Override
	public synchronized List<Map<String, Object>> queryRecordWithCriteria(String table, Map<String, Object> criteria, TPIService service) {
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : table(table)) {
			if (matches(row, criteria)) {
				rows.add(new HashMap<>(row));
			}
		}
		return rows;
	}

	@Override
	public List<Map<String, Object>> queryRecord(String table, TPIService service) {
		return queryRecordWithCriteria(table, Map.of(), service);
	}

	@Override
	public synchronized void updateRecord(String table, Map<String, Object> values, Map<String, Object> criteria, TPIService service) {
		for (Map<String, Object> row : table(table)) {
			if (matches(row, criteria)) {
				row.putAll(values);
			}
		}
	}

	@Override
	public synchronized void addRecord(String table, Map<String, Object> values, TPIService service) {
		table(table).add(new HashMap<>(values));
	}

	@Override
	public synchronized void deleteRecord(String table, Map<String, Object> criteria, TPIService service) {
		table(table).removeIf(row -> matches(row, criteria));
	}
}
