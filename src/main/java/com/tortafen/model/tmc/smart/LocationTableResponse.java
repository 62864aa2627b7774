/*
 * Maps a JSON payload whose top-level "TFPMessage" array holds per-location traffic flow messages
 * onto Java objects through Gson. parsingJson is the only entry point. Gson fills the private
 * fields by their @SerializedName keys, and callers then read each TfpMessage and its
 * FlowVectorSection list through the getters. Keys absent from the JSON leave fields at their Java
 * defaults: 0, false or null.
 */
package com.tortafen.model.tmc.smart;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LocationTableResponse {

	@SerializedName("TFPMessage")
	private ArrayList<TfpMessage> tfpMessage;

	/**
	 * Gson returns null for a null or empty input string and throws on malformed JSON, so callers
	 * must handle both before calling getTfpMessage.
	 */
	public static LocationTableResponse parsingJson(String jsonData) {
		Gson gson = new Gson();
		return gson.fromJson(jsonData, LocationTableResponse.class);
	}

	public ArrayList<TfpMessage> getTfpMessage() {
		return tfpMessage;
	}

	public class TfpMessage {

		@SerializedName("locationTableNumber")
		private int locationTableNumber;

		@SerializedName("locationLineID")
		private int locationLineID;

		@SerializedName("locationPointID")
		private int locationPointID;

		@SerializedName("direction")
		private boolean direction;

		@SerializedName("versionID")
		private int versionID;

		@SerializedName("messageID")
		private int messageID;

		@SerializedName("ExpiryTime")
		private long expiryTime;

		/**
		 * VectorCount is read as its own key and is not checked against the size of the FlowVector
		 * list.
		 */
		@SerializedName("VectorCount")
		private int vectorCount;

		@SerializedName("FlowVector")
		private ArrayList<FlowVectorSection> flowVectorSections;

		public void setExpiryTime(long expiryTime) {
			this.expiryTime = expiryTime;
		}

		public long getExpiryTime() {
			return expiryTime;
		}

		public ArrayList<FlowVectorSection> getFlowVectorSections() {
			return flowVectorSections;
		}

		public int getLocationLineID() {
			return locationLineID;
		}

		public int getLocationPointID() {
			return locationPointID;
		}

		public int getLocationTableNumber() {
			return locationTableNumber;
		}

		public int getMessageID() {
			return messageID;
		}

		public int getVectorCount() {
			return vectorCount;
		}

		public int getVersionID() {
			return versionID;
		}

		public boolean isDirection() {
			return direction;
		}
	}

	public class FlowVectorSection {

		@SerializedName("averageSpeed")
		private int averageSpeed;

		@SerializedName("LOS")
		private int los;

		@SerializedName("spatialOffset")
		private int spatialOffset;

		public int getAverageSpeed() {
			return averageSpeed;
		}

		public int getLos() {
			return los;
		}

		public int getSpatialOffset() {
			return spatialOffset;
		}
	}
}
