/*
 * Compares orders by their time strings lexicographically and negates the result, so a sort puts
 * later strings first.
 */
package com.obdalix.xyk.fragment;

import com.obdalix.xyk.entity.Order;

import java.util.Comparator;

// Orders by order time, newest first.
class ReverseSort implements Comparator {
public int compare(Object o1,Object o2){
Order rp1=(Order)o1;
Order rp2=(Order)o2;
int result=rp1.getOrder_time().compareTo(rp2.getOrder_time());
return -result;
}
}
