/*
 * Holds session state for the whole process: the logged-in userid, a showid, the car list and the
 * session cookie string, read and written through plain getters and setters.
 */
package com.synodex.xrlive;

import android.app.Application;

import com.synodex.xrlive.data.Car;

import java.util.ArrayList;
import java.util.List;

public class YChatApplication extends Application {
    private int userid;
    private int showid;
    private List<Car> cars = new ArrayList<Car>();//座驾列表
    /**
     * Starts as an empty string rather than null, so it can be sent as a header value before any
     * login.
     */
    private String cookies = "";//登录会话的cookie

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getShowid() {
        return showid;
    }

    public void setShowid(int showid) {
        this.showid = showid;
    }

    public void setCars(List<Car> cars) {
        this.cars = cars;
    }

    /**
     * Linear search by id. It returns null when no car matches, including before setCars is
     * called, since the list starts empty.
     */
    public Car getCar(int carID) {
        for (Car car : cars) {
            if (car.id == carID) {
                return car;
            }
        }
        return null;
    }

    public String getCookies() {
        return cookies;
    }

    public void setCookies(String cookies) {
        this.cookies = cookies;
    }
}
