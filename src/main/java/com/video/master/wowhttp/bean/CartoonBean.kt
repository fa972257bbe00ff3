/*
 * Holds the cartoon template parameters; the companion sets every field, so these defaults only
 * apply when CartoonParamBean is built directly.
 */
package com.video.master.wowhttp.bean

import androidx.annotation.Keep

class CartoonBean {

    @Keep
    class CartoonParamBean {

        var template_id = 0

        var gender = "F"

        var ethnicity = 1

        var child_flag = 1
    }

    companion object {

        /**
         * Arguments are copied as given, with no range checks on any value.
         */
        fun createParamBean(templateId: Int, gender: String, ethnicity: Int, childFlag: Int): CartoonParamBean {
            return CartoonParamBean().apply {
                this.template_id = templateId
                this.gender = gender
                this.ethnicity = ethnicity
                this.child_flag = childFlag
            }
        }
    }
}
