/* Stand-in for Firebase's entry point, which its products extend (Firebase.auth). */
package com.google.firebase

object Firebase
