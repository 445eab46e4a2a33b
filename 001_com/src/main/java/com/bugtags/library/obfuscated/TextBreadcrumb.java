/*
 * Free-text breadcrumb: appendTo ignores the type and writes only the inherited time, a space and
 * the description, which is empty by default.
 */
package com.bugtags.library.obfuscated;

public class TextBreadcrumb extends Breadcrumb
{
    
    private String description = "";
    
    public TextBreadcrumb setDescription(String description)
    {
        this.description = description;
        return this;
    }
    
    @Override
    public void appendTo(StringBuilder crumbs)
    {
        // 获取日志生成时间
        crumbs.append(time);
        crumbs.append(" ");
        crumbs.append(description);
    }
    
}
