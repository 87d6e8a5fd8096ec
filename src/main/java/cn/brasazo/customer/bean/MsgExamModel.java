package cn.brasazo.customer.bean;

import org.brasazo.ones.base.dataBean.BaseObject;

/**
 * 测试列表项（只按类名登记）
 */
public class MsgExamModel extends BaseObject {
}
