/* Stand-in for React Native: an array handed over from JavaScript. */
package com.facebook.react.bridge

interface ReadableArray
