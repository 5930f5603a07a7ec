/*
 * Comparator that orders Evaluate objects by getDate() in descending order; other types fail the
 * cast.
 */
package com.obdalix.xyk.activity;

import com.obdalix.xyk.entity.Evaluate;

import java.util.Comparator;

class ReverseSort1 implements Comparator<Object> {
	@Override
	public int compare(Object lhs, Object rhs) {
		Evaluate rp1=(Evaluate) lhs;
		Evaluate rp2=(Evaluate) rhs;
		return -rp1.getDate().compareTo(rp2.getDate());
	}
}
