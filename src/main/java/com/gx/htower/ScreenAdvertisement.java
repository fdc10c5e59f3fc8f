package com.gx.htower;

/**
 * The ad slot's holder. GameActivity keeps a field of this type and calls nothing on it.
 */
public class ScreenAdvertisement {
}
