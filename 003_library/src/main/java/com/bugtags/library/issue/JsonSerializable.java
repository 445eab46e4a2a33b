package com.bugtags.library.issue;

import java.io.IOException;

/**
 * Types that write themselves as a JSON value through an IssueJsonWriter.
 */
public interface JsonSerializable {
    void writeTo(IssueJsonWriter writer) throws IOException;
}
