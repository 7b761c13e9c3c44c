/*
 * Collects paging, sorting and search settings and writes them as the list_info object of a v3
 * list request; criteria are added after construction through the setters.
 */
package com.adventnet.me.opmanager.service.tpiservice.model.sdp;

import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelInterface;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIModelList;

import org.json.JSONObject;

/**
 * The page and the search criteria of a v3 list call: {"list_info":{...}}.
 */
public class SDPListInfo implements TPIModelInterface {

	private int rowCount;
	private int startIndex;
	private String sortField;
	private String sortOrder;
	private boolean getTotalCount;
	private SDPSearchCriteria criteria;
	private TPIModelList<SDPSearchCriteria> multipleCriteria;

	public SDPListInfo(int rowCount, int startIndex, String sortField, String sortOrder, boolean getTotalCount) {
		this.rowCount = rowCount;
		this.startIndex = startIndex;
		this.sortField = sortField;
		this.sortOrder = sortOrder;
		this.getTotalCount = getTotalCount;
	}

	public void setCriteria(SDPSearchCriteria criteria) {
		this.criteria = criteria;
	}

	public void setMultipleCriteria(TPIModelList<SDPSearchCriteria> multipleCriteria) {
		this.multipleCriteria = multipleCriteria;
	}

	@Override
	public JSONObject toJSONObject() throws TPIException {
		JSONObject listInfo = new JSONObject();
		listInfo.put("row_count", rowCount);
		listInfo.put("start_index", startIndex);
		// A null or empty sort field or order is left out. Example: rowCount 10, startIndex 1,
		// sortField "", sortOrder "asc", getTotalCount true gives
		// {"list_info":{"row_count":10,"start_index":1,"sort_order":"asc","get_total_count":true}}.
		if (sortField != null && !sortField.isEmpty()) {
			listInfo.put("sort_field", sortField);
		}
		if (sortOrder != null && !sortOrder.isEmpty()) {
			listInfo.put("sort_order", sortOrder);
		}
		listInfo.put("get_total_count", getTotalCount);
		// A non-empty multipleCriteria wins and is sent as an array; only when it is null or empty
		// is the single criteria sent as an object, and with neither set search_criteria is
		// absent.
		if (multipleCriteria != null && !multipleCriteria.isEmpty()) {
			listInfo.put("search_criteria", multipleCriteria.toJSONArray());
		} else if (criteria != null) {
			listInfo.put("search_criteria", criteria.toJSONObject());
		}
		return new JSONObject().put("list_info", listInfo);
	}
}
