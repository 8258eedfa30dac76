/*
 * Maps any Throwable to a new default-constructed BaseSocketBean and drops the error's details.
 */
package com.example.yinleme.zhuanzhuandashi.activity.ui.activity.kt

import com.example.yinleme.zhuanzhuandashi.bean.BaseSocketBean

internal object ThrowableToSocketBeanMapper : Function1<Throwable, BaseSocketBean> {
    override fun invoke(throwable: Throwable): BaseSocketBean {
        return BaseSocketBean()
    }
}
