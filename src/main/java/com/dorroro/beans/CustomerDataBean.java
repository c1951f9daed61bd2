/*
 * Holds one customer's profile response: a code, a message and a CustomerData with company, bank,
 * tax and contact details, order counts and totals, and communication records. Every level
 * implements Serializable, which the nested classes need because each inner instance also
 * references its enclosing object.
 */
package com.dorroro.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Description:客户资料bean
 */
public class CustomerDataBean implements Serializable {

    public String code;
    public CustomerData item;
    public String msg;

    public class CustomerData implements Serializable {
        public String address;
        public String bankAccount;
        public String bankAccountName;
        public String bankName;
        public String cFullName;
        public String cName;
        public String finishOrderNum;
        public String finishOrderPrice;
        public String ids;
        public String industry;
        public String onsaleOrderNum;
        public String onsaleOrderPrice;
        public ArrayList<CommuData> record;
        public String remark;
        public String taxNo;
        public String telphone;
        public String type;

        public class CommuData implements Serializable {
            public String date;
            public String summary;
        }
    }

}
