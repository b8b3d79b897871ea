package com.belmenix.cmg;

/**
 * Pusty interfejs, używany jako typ pola w wątkach rejestracji i wyrejestrowania
 */
interface CmgListener {
}
