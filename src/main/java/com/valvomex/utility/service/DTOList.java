/*
 * A DTOBase that wraps an ArrayList of DTOs for array results; the list is null until setList is
 * called.
 */
package com.valvomex.utility.service;

import java.util.ArrayList;

public class DTOList extends DTOBase
{
	public ArrayList<DTOBase> getList() {
		return list;
	}

	public void setList(ArrayList<DTOBase> list) {
		this.list = list;
	}

	private ArrayList<DTOBase> list;
}
