package com.bugtags.library.issue;
