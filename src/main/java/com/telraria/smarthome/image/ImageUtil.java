/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.telraria.smarthome.image;

public class ImageUtil
{
}
