/*
 * Empty base class that the event and camera models here extend.
 */
package com.tortafen.model.tmc;

	public class BaseEvent{
		public BaseEvent(){
			
		}
	}
