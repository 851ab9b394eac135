/*
 * Wraps one page of bills under the "bills" key.
 */
package com.android.silin.beans;

import java.util.List;

/**
 * One page of a house's bills: {"bills":{"content":[…],"last":bool}}.
 */
public class NewBillList {

    private Page bills;

    public Page getBills() {
        return bills;
    }

    public void setBills(Page bills) {
        this.bills = bills;
    }

    public static class Page {

        private List<BillContent> content;
        /**
         * True on the final page, where the bill list stops loading more.
         */
        private boolean last;

        public List<BillContent> getContent() {
            return content;
        }

        public void setContent(List<BillContent> content) {
            this.content = content;
        }

        public boolean isLast() {
            return last;
        }

        public void setLast(boolean last) {
            this.last = last;
        }
    }
}
