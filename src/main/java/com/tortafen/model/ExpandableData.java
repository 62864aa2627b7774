package com.tortafen.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Children are keyed by group name, so two groups with the same name share one child list.
 */
public class ExpandableData {
	/**
	 * GroupName
	 */
	String groupName[];

	/**
	 * ChildData
	 */
	HashMap<String, ArrayList<ListItem>> childData;

	/**
	 * Constructor
	 */
	public ExpandableData(String[] groupName) {
		// The array reference is stored as given, so later changes to it show here.
		this.groupName = groupName;
	}
	
	/**
	 * Get Group Size
	 */
	public int getGroupSize(){
		return groupName.length;
	}
	
	/**
	 * Get Child Size of the group at the given index
	 */
	public int getChildSize(int size){
		return getChildListByGroupIndex(size).size();
	}
	
	/**
	 * Get Group Name
	 */
	public String getGroupNameByIndex(int index){
		return groupName[index];
	}
	
	/**
	 * Get Child Data
	 */
	public HashMap<String, ArrayList<ListItem>> getChildData(){
		// Null until the first putChildsIntoGroup call.
		return childData;
	}
	
	/**
	 * Child list of the group at the given index
	 */
	ArrayList<ListItem> getChildListByGroupIndex(int index){
		return childData.get(groupName[index]);
	}
	
	/**
	 * Get child by group index and child index
	 */
	public ListItem getChildDataByGroupIndex(int pIndex, int cIndex){
		return getChildListByGroupIndex(pIndex).get(cIndex);
	}
	
	/**
	 * Get By Group Name
	 */
	public ArrayList<ListItem> getChildDataByGroupName(String name){
		return childData.get(name);
	}
	
	/**
	 * Put In List
	 */
	public void putChildsIntoGroup(String name, ArrayList<ListItem> array){
		if(childData == null){
			childData = new HashMap<String, ArrayList<ListItem>>();
		}
		// Replaces any list already stored under that name.
		childData.put(name, array);
	}
}
