/*
 * Stand-in for the Kotlin extension of Firebase Authentication (firebase-auth-ktx), which no
 * registry here serves: Firebase.auth is the stand-in FirebaseAuth beside this folder.
 */
package com.google.firebase.auth.ktx

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.ktx.Firebase

val Firebase.auth: FirebaseAuth
    get() = FirebaseAuth.getInstance()
