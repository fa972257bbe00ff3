/*
 * Declares Holder, an empty class with no members, fields or behavior.
 */
package com.video.master.gpuimage.common

class Holder
