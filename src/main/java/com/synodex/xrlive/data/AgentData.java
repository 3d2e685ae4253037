package com.synodex.xrlive.data;

/**
 * Plain holder for an agent's user id and nickname; no defaults, so userid reads 0 and nickname
 * null until set.
 */
public class AgentData {
    //userid	int	用户id
    //nickname	string	用户昵称

    public int userid;
    public String nickname;
}
