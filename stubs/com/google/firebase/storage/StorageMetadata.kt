package com.google.firebase.storage

// Part of the Firebase Storage replacement (see FirebaseStorage.kt): what is known of a stored file.

class StorageMetadata internal constructor(val contentType: String)
