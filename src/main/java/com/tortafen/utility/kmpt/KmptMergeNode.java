/*
 * Holds one stop on a two-direction road view, combining a positive-direction node and a
 * reverse-direction node into one record of name, location, speed, camera count, node ids, section
 * ids and adjoining-road info. The three-argument constructor fills each field from its source
 * node through update methods that fall back to defaults when that node is null. The public
 * setters let callers build a node piece by piece after the no-argument constructor. hasSectionId
 * lets a caller match the node against a section id from either direction.
 */
package com.tortafen.utility.kmpt;

import com.tortafen.model.webdata.response.kmpt.KmptNodeByRouteIdResult;
import com.tortafen.model.webdata.response.kmpt.KmptOtherRoadInfo;

public class KmptMergeNode {
	/**
	 * Stored as float; getLat and getLon widen the values to double.
	 */
	float mLat;
	float mLon;
	String mNodeName;
	int mPositiveNodeId;
	/**
	 * -1 marks no speed data for that direction; it is set by the no-argument constructor and
	 * whenever the source node is null.
	 */
	int mPositiveSpeed;
	int mReverseSpeed;
	int mReverseNodeId;
	int mPositiveCameraCount;
	int mReverseCameraCount;
	/**
	 * Positive info comes from the positive node, but reverse info comes from the third
	 * constructor argument rather than from the reverse node.
	 */
	KmptOtherRoadInfo mPositiveKmptRoad;
	KmptOtherRoadInfo mReverseKmptRoad;
	String mPositiveSectionId;
	String mReverseSectionId;

	public KmptMergeNode() {
		mPositiveSpeed = -1;
		mReverseSpeed = -1;
	}

	public KmptMergeNode(KmptNodeByRouteIdResult positiveKmptNode,
			KmptNodeByRouteIdResult reverseKmptNode,
			KmptNodeByRouteIdResult nextReverseKmptNode) {
		// Each update step reads only the node it is given. For example, with positiveKmptNode
		// null the name becomes empty, positive speed -1 and positive camera count 0, location
		// comes from the reverse node, and the positive node id and other-road info keep their
		// defaults.
		updateMergeNodeName(positiveKmptNode);
		updatePositiveSpeed(positiveKmptNode);
		updateReverseSpeed(reverseKmptNode);
		updatePositiveCameraCount(positiveKmptNode);
		updateReverseCameraCount(reverseKmptNode);
		updateLocation(positiveKmptNode, reverseKmptNode);
		updatePositiveKmptOtherRoadInfo(positiveKmptNode);
		updateReverseKmptOtherRoadInfo(nextReverseKmptNode);
		updatePositiveNodeId(positiveKmptNode);
		updateReverseNodeId(reverseKmptNode);
		updateSectionId(positiveKmptNode, reverseKmptNode);
	}

	public double getLon() {
		return mLon;
	}

	public double getLat() {
		return mLat;
	}

	public void setSectionId(String positiveSectionId, String reverseSectionId) {
		mPositiveSectionId = positiveSectionId;
		mReverseSectionId = reverseSectionId;
	}

	private void updateSectionId(
			KmptNodeByRouteIdResult positiveKmptNode,
			KmptNodeByRouteIdResult reverseKmptNode) {
		String sectionPosId = null;
		if(positiveKmptNode != null)
			sectionPosId = positiveKmptNode.getSectionID();
		String sectionRevId = null;
		if(reverseKmptNode != null)
			sectionRevId = reverseKmptNode.getSectionID();
		setSectionId(sectionPosId, sectionRevId);
	}
	
	public void setLocation(float lat, float lon) {
		mLat = lat;
		mLon = lon;
	}

	private void updateLocation(KmptNodeByRouteIdResult positiveKmptNode,
			KmptNodeByRouteIdResult reverseKmptNode) {
		float lat;
		float lon;
		// The positive node's position wins; the reverse node is used only when the positive one
		// is null.
		if (positiveKmptNode != null) {
			lat = positiveKmptNode.getLat();
			lon = positiveKmptNode.getLon();
		} else {
			lat = reverseKmptNode.getLat();
			lon = reverseKmptNode.getLon();
		}
		setLocation(lat, lon);
	}

	public void setPositiveCameraCount(int cameraCount) {
		mPositiveCameraCount = cameraCount;
	}

	public void updatePositiveCameraCount(
			KmptNodeByRouteIdResult positiveKmptNode) {
		// Zero when the node is null, so hasPositiveCamera then reports false.
		int cameraCount = 0;
		if (positiveKmptNode != null)
			cameraCount = positiveKmptNode.getCameraCount();
		setPositiveCameraCount(cameraCount);
	}

	public void setReverseCameraCount(int cameraCount) {
		mReverseCameraCount = cameraCount;
	}

	public void updateReverseCameraCount(
			KmptNodeByRouteIdResult reverseKmptNode) {
		int cameraRevCount = 0;
		if (reverseKmptNode != null)
			cameraRevCount = reverseKmptNode.getCameraCount();
		setReverseCameraCount(cameraRevCount);
	}

	public void setReverseSpeed(int nodeSpeed) {
		mReverseSpeed = nodeSpeed;
	}

	public void updateReverseSpeed(KmptNodeByRouteIdResult reverseKmptNode) {
		int revSpeed;
		if (reverseKmptNode != null)
			revSpeed = reverseKmptNode.getNodeSpeed();
		else
			revSpeed = -1;
		setReverseSpeed(revSpeed);
	}

	public void updatePositiveSpeed(KmptNodeByRouteIdResult positiveKmptNode) {
		int speed;
		if (positiveKmptNode != null)
			speed = positiveKmptNode.getNodeSpeed();
		else
			speed = -1;
		setPositiveSpeed(speed);
	}

	public void setPositiveSpeed(int nodeSpeed) {
		mPositiveSpeed = nodeSpeed;
	}

	public void updateMergeNodeName(KmptNodeByRouteIdResult positiveKmptNode) {
		String name = "";
		if (positiveKmptNode != null)
			name = positiveKmptNode.getNodeName();
		updateMergeNodeName(name);
	}

	public void updateMergeNodeName(String nodeName) {
		mNodeName = nodeName;
	}

	public String getNodeName() {
		return mNodeName;
	}

	public int getPositiveSpeed() {
		return mPositiveSpeed;
	}

	public int getReverseSpeed() {
		return mReverseSpeed;
	}

	public boolean hasPositiveCamera() {
		return mPositiveCameraCount > 0;
	}

	public boolean hasReverseCamera() {
		return mReverseCameraCount > 0;
	}

	public KmptOtherRoadInfo getPositiveKmptOtherRoadInfo() {
		return mPositiveKmptRoad;
	}

	public KmptOtherRoadInfo getReverseKmptOtherRoadInfo() {
		return mReverseKmptRoad;
	}

	public void setPositiveKmptOtherRoadInfo(KmptOtherRoadInfo kmptOther) {
		mPositiveKmptRoad = kmptOther;
	}

	public void setReverseKmptOtherRoadInfo(KmptOtherRoadInfo kmptOther) {
		mReverseKmptRoad = kmptOther;
	}

	/**
	 * A null node leaves the id at its default 0, unlike speed, which is set to -1.
	 */
	private void updatePositiveNodeId(KmptNodeByRouteIdResult positiveKmptNode) {
		if (positiveKmptNode != null)
			setPositiveNodeId(positiveKmptNode.getNodeId());
	}

	private void updateReverseKmptOtherRoadInfo(
			KmptNodeByRouteIdResult nextReverseKmptNode) {
		if (nextReverseKmptNode != null)
			setReverseKmptOtherRoadInfo(nextReverseKmptNode
					.getKmptOtherRoadInfo());
	}

	private void updatePositiveKmptOtherRoadInfo(
			KmptNodeByRouteIdResult positiveKmptNode) {
		if (positiveKmptNode != null)
			setPositiveKmptOtherRoadInfo(positiveKmptNode
					.getKmptOtherRoadInfo());
	}

	public void setPositiveNodeId(int positiveNodeId) {
		mPositiveNodeId = positiveNodeId;
	}

	public void setReverseNodeId(int reverseNodeId) {
		mReverseNodeId = reverseNodeId;
	}

	public void updateReverseNodeId(KmptNodeByRouteIdResult reverseKmptNode) {
		if (reverseKmptNode != null)
			setReverseNodeId(reverseKmptNode.getNodeId());
	}

	public int getPositiveNodeId() {
		return mPositiveNodeId;
	}

	public int getReverseNodeId() {
		return mReverseNodeId;
	}

	/**
	 * True when a non-empty sectionId equals either direction's section id. With positive "A" and
	 * reverse null, "A" gives true and "B" gives false; null or empty gives false.
	 */
	public boolean hasSectionId(String sectionId) {
		boolean hasSection = true;
		if(sectionId == null || sectionId.isEmpty())
			return false;
		if((mPositiveSectionId == null || !mPositiveSectionId.equals(sectionId))
				&& (mReverseSectionId == null || !mReverseSectionId.equals(sectionId)))
			hasSection = false;
		return hasSection;
	}
	
}
