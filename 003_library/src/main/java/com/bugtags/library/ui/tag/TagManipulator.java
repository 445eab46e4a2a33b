package com.bugtags.library.ui.tag;

/**
 * Tag云的操作回调
 */
public interface TagManipulator {
    /**
     * 空云点击
     * @param x 点击位置的X坐标
     * @param y 点击位置的Y坐标
     */
    void onCloudTapped(int x, int y);

    /**
     * 实现长按行为, 比如通知用户该Tag被选中, 高亮显示等
     * @param selectedTag 长按的标签
     */
    void onTagLongPressed(TagItemView selectedTag);
}
