/*
 * Gson holder for the "questions" array. Each entry holds a question under "ask" and its answer
 * under "answer".
 */
package com.syvinix.quanxiaworld.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FAQsBean {
    @SerializedName("questions")
    List<FAQBean> faqList;

    public List<FAQBean> getFaqList() {
        return faqList;
    }

    public class FAQBean{
        @SerializedName("ask")
        private String ask;
        @SerializedName("answer")
        private String answer;

        public String getAsk() {
            return ask;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
