/*
 * Paging holder whose only readable field is hasNext, so loading more pages stops once isHasNext()
 * returns false. jumpPage and pageLength appear only in toString.
 */
package com.bean;

/**
 * 分页信息（回复里的 "page"）：jumpPage 当前页，pageLength 每页条数，hasNext 是否还有下一页。
 */
public class Page {
    private int jumpPage;
    private int pageLength;
    private boolean hasNext;

    public Page() {
    }

    public boolean isHasNext() {
        return hasNext;
    }

    @Override
    public String toString() {
        return "Page{" +
                "jumpPage=" + jumpPage +
                ", pageLength=" + pageLength +
                ", hasNext=" + hasNext +
                '}';
    }
}
