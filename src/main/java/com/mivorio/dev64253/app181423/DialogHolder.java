package com.mivorio.dev64253.app181423;

/** The type of a Gallery9116 field that nothing uses. */
final class DialogHolder {
}
