package com.evsatra.mediarecyclerview
