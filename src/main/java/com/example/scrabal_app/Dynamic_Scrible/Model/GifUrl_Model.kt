/*
 * Holds one GIF entry; GifsAdapter reads only gif_url from it.
 */
package com.example.scrabal_app.Dynamic_Scrible.Model

class GifUrl_Model(
    val gif_url: String,
    val gif_folder_name: String,
    val gif_img_url: String,
    val gif_image_num: Int
)
