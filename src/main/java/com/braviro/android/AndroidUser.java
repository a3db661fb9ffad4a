package com.braviro.android;

/**
 * The player a flower belongs to.
 */
public class AndroidUser {
}
