package com.melverio.fortconquer.scenes;
