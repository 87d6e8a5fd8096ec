package cn.brasazo.customer.bean;

/**
 * 协议页面通过 js 传给 App 的数据（Gson 按字段名解析）
 */
public class AgreementWebBean {

    private String func;

    public String getFunc() {
        return func;
    }
}
