/*
 * Upload failure exception whose message ends with the related task key.
 */
package com.dalrolin.checkme.domainmodel.extensions

import com.dalrolin.common.utils.TaskKey

class ImageUploadException(message: String, taskKey: TaskKey) : Exception(message + ", taskKey: " + taskKey)
