package com.garvirel.commons.beans.messenger;

/**
 * The "messenger" bean of a caller's own bean configuration.
 */
public interface IBMessenger {
}
