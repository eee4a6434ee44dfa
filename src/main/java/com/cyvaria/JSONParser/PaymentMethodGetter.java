package com.cyvaria.JSONParser;

import java.util.ArrayList;
import java.util.Map;

import com.cyvaria.model.CC_Types;
import com.cyvaria.model.PaymentMethodModel;

public class PaymentMethodGetter {

    public ArrayList<PaymentMethodModel> getPaymentmethod(String s) {
        ArrayList<PaymentMethodModel> methods = ModelMapper.list(s, PaymentMethodModel.class);
        for (PaymentMethodModel method : methods) {
            method.cc_types_ar = new ArrayList<CC_Types>();
            if (method.cc_types != null)
                for (Map.Entry<String, Object> type : method.cc_types.entrySet())
                    method.cc_types_ar.add(new CC_Types(type.getKey(), String.valueOf(type.getValue())));
        }
        return methods;
    }
}
