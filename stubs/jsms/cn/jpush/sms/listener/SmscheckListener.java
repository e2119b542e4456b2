/* Stand-in for SmscheckListener (cn.jpush.sms.listener): answer to SMSSDK.checkSmsCodeAsyn, on the main thread. */
package cn.jpush.sms.listener;

public interface SmscheckListener {
    void checkCodeSuccess(String code);

    void checkCodeFail(int errCode, String errMsg);
}
