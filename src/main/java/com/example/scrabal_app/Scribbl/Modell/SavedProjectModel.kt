/*
 * Plain holder of four mutable strings, with no logic or validation.
 */
package com.example.scrabal_app.Scribbl.Modell

class SavedProjectModel (
    var path: String,
    var pref_Name : String,
    var orignal_path: String,
    var editablePath: String
){

}
