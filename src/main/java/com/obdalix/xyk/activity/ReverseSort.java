/*
 * Comparator that orders RedPacket objects by getTime() in descending order by negating compareTo.
 */
package com.obdalix.xyk.activity;

import com.obdalix.xyk.entity.RedPacket;

import java.util.Comparator;

class ReverseSort implements Comparator<Object> {
	@Override
	public int compare(Object lhs, Object rhs) {
		RedPacket rp1=(RedPacket) lhs;
		RedPacket rp2=(RedPacket) rhs;
		return -rp1.getTime().compareTo(rp2.getTime());
	}
}
