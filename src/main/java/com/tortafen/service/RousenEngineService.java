/*
 * Declares an empty public service class with no fields or methods.
 */
package com.tortafen.service;

public class RousenEngineService {
}
