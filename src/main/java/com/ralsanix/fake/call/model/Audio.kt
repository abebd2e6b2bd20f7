package com.ralsanix.fake.call.model

/** One audio file: its name, duration and size as shown, and its file path or content URI. */
class Audio(val name: String, val duration: String, val size: String, val path: String)
