-- Created when absent by DatabaseManager on every connection.
CREATE TABLE IF NOT EXISTS term (
    id INT PRIMARY KEY,
    name VARCHAR(255) NOT NULL,
    parent_id INT REFERENCES term(id)
);
-- The root term of each dictionary: 'property' (symptoms) and 'body' (body places).
CREATE TABLE IF NOT EXISTS dictionary (
    name VARCHAR(20) PRIMARY KEY,
    root_id INT NOT NULL REFERENCES term(id)
);
CREATE TABLE IF NOT EXISTS patient (
    id INT PRIMARY KEY,
    diagnoza_id INT NOT NULL REFERENCES term(id),
    typ_id INT NOT NULL REFERENCES term(id),
    lokalizace_id INT NOT NULL REFERENCES term(id),
    strana_id INT NOT NULL REFERENCES term(id)
);
CREATE TABLE IF NOT EXISTS measure (
    id INT PRIMARY KEY,
    patient_id INT NOT NULL REFERENCES patient(id)
);
-- sequence_number is zero-based within the measure.
CREATE TABLE IF NOT EXISTS symptom (
    id INT AUTO_INCREMENT PRIMARY KEY,
    measure_id INT NOT NULL REFERENCES measure(id),
    sequence_number INT NOT NULL,
    start_time TIME,
    typ VARCHAR(255) NOT NULL,
    body_id INT NOT NULL REFERENCES term(id),
    property_id INT NOT NULL REFERENCES term(id)
);
