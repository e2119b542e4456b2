/* Stand-in for SmscodeListener (cn.jpush.sms.listener): answer to SMSSDK.getSmsCodeAsyn, on the main thread. */
package cn.jpush.sms.listener;

public interface SmscodeListener {
    void getCodeSuccess(String uuid);

    void getCodeFail(int errCode, String errMsg);
}
