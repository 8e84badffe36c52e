/*
 * Stores each Posts object as a new child of the Firebase Realtime Database root, keyed by a
 * push() key.
 */
package com.zallalor.aquareef.FireBase.Model;

import android.util.Log;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FireBaseHelper {

    private DatabaseReference mDatabase;

    public FireBaseHelper() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
    }

   public void Add(Posts posts){
        Log.i("sda","swd");
        // push() generates a unique child key without writing anything, so the post's data is
        // written only by setValue below.
        String id  = mDatabase.push().getKey();
        Log.i("ID",id);
        mDatabase.child(id).setValue(posts);
   }
}
