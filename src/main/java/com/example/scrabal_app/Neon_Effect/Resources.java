/*
 * Supplies the fixed list of sample feed entries. ShowDummayVideoActivity copies this array into a
 * list and hands it to its recycler view and adapter.
 */
package com.example.scrabal_app.Neon_Effect;

public class Resources {

    /**
     * The activity copies the entries in array order, so reordering them here reorders the list it
     * receives. All four entries share the same profile image address. The comma after the last
     * entry is allowed in Java array initializers.
     */
    public static final MediaObject[] MEDIA_OBJECTS = new MediaObject[]{
            new MediaObject(
                    "http://media.example/pfp1.jpg",
                    "http://media.example/scrible4.mp4",
                    "http://media.example/thumb4.jpg",
                    "https://www.instagram.com/p/EXAMPLE4/"
            ),
            new MediaObject(
                    "http://media.example/pfp1.jpg",
                    "http://media.example/scrible1.mp4",
                    "http://media.example/thumb1.jpg",
                    "https://www.instagram.com/p/EXAMPLE1/"
            ),
            new MediaObject(
                    "http://media.example/pfp1.jpg",
                    "http://media.example/scrible3.mp4",
                    "http://media.example/thumb3.jpg",
                    "https://www.instagram.com/p/EXAMPLE3/"
            ),
            new MediaObject(
                    "http://media.example/pfp1.jpg",
                    "http://media.example/scrible2.mp4",
                    "http://media.example/thumb2.jpg",
                    "https://www.instagram.com/p/EXAMPLE2/"
            ),


    };
}
