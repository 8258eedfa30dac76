package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.ServiceAddressBean

/** Error fallback: maps any throwable to an empty [ServiceAddressBean]. */
internal object ThrowableToServiceAddressBean : (Throwable) -> ServiceAddressBean {
    override fun invoke(throwable: Throwable): ServiceAddressBean {
        // Returns a new empty bean on every call, whatever the throwable is.
        return ServiceAddressBean()
    }
}
