/*
 * Plain value object built through its constructor rather than by Gson. It holds a rank, a
 * nickname and a contribution count, and none of them change after creation.
 */
package com.syvinix.quanxiaworld.bean;

public class FameBean {
    private int rank;
    private String nickName;
    private int contribution;

    public FameBean(int rank, String nickName, int contribution) {
        this.rank = rank;
        this.nickName = nickName;
        this.contribution = contribution;
    }

    public int getRank() {
        return rank;
    }

    public String getNickName() {
        return nickName;
    }

    public int getContribution() {
        return contribution;
    }
}
