/*
 * Turns a road's positive and reverse route lists into a list of KmptMergeNode objects and finds
 * positions in it. makeMergeNode builds the list lazily and only once, pairing entries by index
 * and adding one tail node; getMergeNodeList triggers it. findClosestIndex and
 * findClosestIndexBySectionId search whatever list exists and answer 0 before it is built.
 * createCacheRouteList rebuilds a manager from cached text after clearing extra data on every
 * node.
 */
package com.tortafen.utility.kmpt;

import com.tortafen.model.webdata.response.kmpt.KmptNodeByRouteIdResult;
import com.tortafen.model.webdata.response.kmpt.KmptRoadByRoudIdMainResult;
import com.tortafen.utility.Utility;

import java.util.ArrayList;

public class KmptNodeManager {
	KmptRoadByRoudIdMainResult mKmptRoadByRoadIdMainResult;
	ArrayList<KmptMergeNode> mKmptMergeNodeList;

	public KmptNodeManager() {
		mKmptRoadByRoadIdMainResult = null;
	}

	public KmptNodeManager(KmptRoadByRoudIdMainResult result) {
		mKmptRoadByRoadIdMainResult = result;
	}

	/**
	 * 0 when there is no result or no positive list, so callers can ask before data arrives.
	 */
	public int getCount() {
		return mKmptRoadByRoadIdMainResult == null
				|| mKmptRoadByRoadIdMainResult.getPositiveRouteList() == null ? 0
				: mKmptRoadByRoadIdMainResult.getPositiveRouteList().size();
	}

	public KmptNodeByRouteIdResult getPostiveKeyItem(int poisition) {
		// Out-of-range positions, including -1, give null rather than throwing; getMergeNode
		// relies on this at index 0.
		return poisition < 0
				|| poisition >= mKmptRoadByRoadIdMainResult
						.getPositiveRouteList().size() ? null
				: mKmptRoadByRoadIdMainResult.getPositiveRouteList().get(
						poisition);
	}

	public KmptNodeByRouteIdResult getReverseKeyItemByPostivePosition(
			int poisition) {
		return poisition >= mKmptRoadByRoadIdMainResult.getReverseRouteList()
				.size() ? null : mKmptRoadByRoadIdMainResult.getReverseRouteList().get(poisition);
	}

	/**
	 * Builds only when no list exists yet; later calls return without rebuilding. With 3 positive
	 * entries the list gets 4 nodes: indices 0 to 2 from getMergeNode, plus the tail node.
	 */
	public void makeMergeNode() {
		if (mKmptMergeNodeList == null) {
			mKmptMergeNodeList = new ArrayList<KmptMergeNode>();
			final int count = mKmptRoadByRoadIdMainResult.getPositiveRouteList()
					.size();
			for (int i = 0; i < count; i++) {
				final KmptMergeNode kmptMergeNode = getMergeNode(i);
				mKmptMergeNodeList.add(kmptMergeNode);
			}
			final KmptMergeNode kmptMergeNode = getLastMergeNode();
			mKmptMergeNodeList.add(kmptMergeNode);
		}
	}

	private KmptMergeNode getMergeNode(int positiveIndex) {
		// For index i, the reverse list's item i becomes the positive side and the positive list's
		// item i the reverse side. Positive item i-1 supplies the reverse other-road info; at i=0
		// that item is null.
		final KmptNodeByRouteIdResult positiveKmptNode = getReverseKeyItemByPostivePosition(positiveIndex);
		final KmptNodeByRouteIdResult reverseKmptNode = getPostiveKeyItem(positiveIndex);
		final KmptNodeByRouteIdResult nextReverseKmptNode = getPostiveKeyItem(positiveIndex - 1);
		return new KmptMergeNode(positiveKmptNode,
				reverseKmptNode, nextReverseKmptNode);
	}

	/**
	 * Extra node past the end, built from the last positive entry with only name, location and
	 * reverse other-road info; both speeds are -1, with no cameras, node ids or section ids.
	 */
	private KmptMergeNode getLastMergeNode() {
		final KmptNodeByRouteIdResult reverseKmptNode = mKmptRoadByRoadIdMainResult
				.getPositiveRouteList().get(
						mKmptRoadByRoadIdMainResult.getPositiveRouteList()
								.size() - 1);
		final KmptMergeNode kmptMergeNode = new KmptMergeNode();
		kmptMergeNode.setReverseKmptOtherRoadInfo(reverseKmptNode
				.getKmptOtherRoadInfo());
		kmptMergeNode.updateMergeNodeName(reverseKmptNode.getNodeName());
		kmptMergeNode.setLocation(reverseKmptNode.getLat(),
				reverseKmptNode.getLon());
		kmptMergeNode.setPositiveSpeed(-1);
		kmptMergeNode.setReverseSpeed(-1);
		return kmptMergeNode;
	}

	public int findClosestIndex(double curLat, double curLon) {
		int closestIndex = 0;
		if (mKmptMergeNodeList == null)
			return closestIndex;
		int count = mKmptMergeNodeList.size();
		double closestDistance = -1;
		for (int i = 0; i < count; i++) {
			final KmptMergeNode kmptMergeNode = mKmptMergeNodeList.get(i);
			try {
				final double distance = Utility.calculateDistance(curLat,
						curLon, kmptMergeNode.getLat(), kmptMergeNode.getLon());
				// -1 marks that no distance has been kept yet, and <= makes ties go to the later
				// index. Nodes whose distance throws IllegalArgumentException are skipped.
				if (closestDistance == -1 || distance <= closestDistance) {
					closestIndex = i;
					closestDistance = distance;
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return closestIndex;
	}

	public int findClosestIndexBySectionId(String mKmptSectionId) {
		if(mKmptMergeNodeList != null) {
			int count = mKmptMergeNodeList.size();
			for (int i = 0; i < count; i++) {
				final KmptMergeNode kmptMergeNode = mKmptMergeNodeList.get(i);
				// Returns the first matching node's index; no match or no list gives 0, the same
				// as a match at the first node.
				if(kmptMergeNode.hasSectionId(mKmptSectionId))
					return i;
			}
			return 0;
		}
		return 0;
	}
	
	public ArrayList<KmptMergeNode> getMergeNodeList() {
		makeMergeNode();
		return mKmptMergeNodeList;
	}
	
	public static ArrayList<KmptMergeNode> createEmptyMergeNodeList() {
		ArrayList<KmptMergeNode> kmptMergeNodeList = new ArrayList<KmptMergeNode>();
		// Inclusive bound: 16 placeholder nodes, each with both speeds at -1.
		for (int i = 0; i <= 15; i++) {
			kmptMergeNodeList.add(new KmptMergeNode());
		}
		return kmptMergeNodeList;
	}

	public static KmptNodeManager createCacheRouteList(
			String mRouteListCacheData) {
		KmptNodeManager mKmptNodeManager = null;
		// A null cache gives a null manager.
		if (mRouteListCacheData != null) {
			final KmptRoadByRoudIdMainResult kmptRoadMainResult = new KmptRoadByRoudIdMainResult(
					mRouteListCacheData);
			ArrayList<KmptNodeByRouteIdResult> kmptPositiveRouteLists = kmptRoadMainResult
					.getPositiveRouteList();

			// clearExtraData runs on every node of both lists before the manager wraps the result.
			for (KmptNodeByRouteIdResult kmptRouteList : kmptPositiveRouteLists) {
				kmptRouteList.clearExtraData();
			}
			
			ArrayList<KmptNodeByRouteIdResult> kmptRevRouteLists = kmptRoadMainResult
					.getReverseRouteList();
			
			for (KmptNodeByRouteIdResult kmptRouteList : kmptRevRouteLists) {
				kmptRouteList.clearExtraData();
			}
			mKmptNodeManager = new KmptNodeManager(kmptRoadMainResult);
		}
		return mKmptNodeManager;
	}
}
