/*
 * Holds x and y, both zero by default, plus a string type per axis that nothing here interprets.
 */
package com.jalrimex.activity.bean.floatBtn

class FloatPosition{
     var x=0f
     var y=0f
      var x_type:String=""
     var y_type:String=""

}
