/*
 * Names the nesting states a JSON writer passes through: empty or non-empty arrays, objects and
 * documents, a name awaiting its value, and closed.
 */
package com.bugtags.library.issue;

enum JsonToken {
    EMPTY_ARRAY, NONEMPTY_ARRAY, EMPTY_OBJECT, DANGLING_NAME, NONEMPTY_OBJECT, EMPTY_DOCUMENT, NONEMPTY_DOCUMENT, CLOSED;
}
