// Stand-in for the Braze (formerly Appboy) SDK's in-app message, which no registry serves: the
// stand-in SDK delivers no in-app messages.
package com.appboy.models

interface IInAppMessage
