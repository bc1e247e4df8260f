/*
 * One gallery entry: file path, formatted date and selection flag.
 */
package com.example.scrabal_app.MyGallery

class videoList_Model(
    var video_path: String,
    var video_created_date: String,
    var is_selected: Boolean
)
