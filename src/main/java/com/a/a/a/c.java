package com.a.a.a;

/** The kinds of rule the stream parser runs. */
public enum c {
	TAG, ATTRIBUTE, CHARACTER
}
