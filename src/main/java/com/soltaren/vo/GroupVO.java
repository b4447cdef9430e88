/*
 * Pairs the inherited code and message with an array of GroupList rows.
 */
package com.soltaren.vo;

import com.soltaren.model.GroupList;

public class GroupVO extends BaseVO {
	private GroupList[] rows;

	public GroupList[] getRows() {
		return rows;
	}

	public void setRows(GroupList[] rows) {
		this.rows = rows;
	} 
	
	
}
