package com.synodex.xrlive.data;

import java.io.Serializable;

/**
 * Serializable so an application form can be passed whole between screens; fields start as 0 or
 * null until filled.
 */
public class ApplyData implements Serializable {
    public String realname;//	string	真实姓名
    public String cardID;//	string	身份证号码
    public String bankCardID;//	string	银行卡号码
    public String bank;//	string	银行名称
    public String bankCardLocation;//	string	银行卡开户地
    public String bankCardUser;//	string	银行卡姓名
    public int familyid;//	int	家族id
    public int agentID;//	int	代理人id
    public String mobile;//	string	手机号码
    public String qq;//	string	QQ号码
    public String email;//	string	电子邮箱
}
