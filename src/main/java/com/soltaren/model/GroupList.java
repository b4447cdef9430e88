/*
 * Subtype of EmpGroup with no fields of its own, only its own serialVersionUID.
 */
package com.soltaren.model;

import com.soltaren.bean.EmpGroup;

/**
 * A wash group as the group list gives it: the same record as EmpGroup, under the name the map
 * screens use.
 */
public class GroupList extends EmpGroup {
	private static final long serialVersionUID = 3352761092455874610L;

}
