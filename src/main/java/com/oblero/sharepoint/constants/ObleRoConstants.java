/*
 * An empty public class with no fields or methods.
 */
package com.oblero.sharepoint.constants;

public class ObleRoConstants {
}
